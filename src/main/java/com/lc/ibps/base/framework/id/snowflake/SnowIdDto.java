package com.lc.ibps.base.framework.id.snowflake;

import java.io.Serializable;
import java.util.Objects;

/**
 * Describes one snowflake ID assignment: the data center and worker IDs, a timestamp, the client
 * ip and port, and a health path that defaults to "/health". Ordering looks only at the timestamp,
 * while equality and the hash use ip, port, dataCenterId and workerId, so two equal instances need
 * not compare as equal.
 */
public class SnowIdDto implements Serializable, Comparable<SnowIdDto>{

	private static final long serialVersionUID = -928210771748682403L;
	
	/**
	 * 最新的其中一个时间戳内容
	 */
	private Long timestamp;
	
	/**
	 * 提供的数据中心的雪花ID
	 */
	private Integer dataCenterId;
	/**
	 * 提供的WorkID的雪花Id
	 */
	private Integer workerId;
	
	/**
	 * 客户端的IP
	 */
	private String ip;
	
	/**
	 * 服务端口
	 */
	private Integer port;
	
	/**
	 * 健康检查地址
	 */
	private String healthUri = "/health";
	
	public SnowIdDto() {
		
	}
	
	public SnowIdDto(Long timestamp, Integer dataCenterId, Integer workerId) {
		this.timestamp = timestamp;
		this.dataCenterId = dataCenterId;
		this.workerId = workerId;
	}
	
	public SnowIdDto(Long timestamp, Integer dataCenterId, Integer workerId, String ip, Integer port) {
		this(timestamp, dataCenterId, workerId);
		this.ip = ip;
		this.port = port;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public Integer getDataCenterId() {
		return dataCenterId;
	}

	public void setDataCenterId(Integer dataCenterId) {
		this.dataCenterId = dataCenterId;
	}

	public Integer getWorkerId() {
		return workerId;
	}

	public void setWorkerId(Integer workerId) {
		this.workerId = workerId;
	}
	
	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}
	
	public String getHealthUri() {
		return healthUri;
	}

	public void setHealthUri(String healthUri) {
		this.healthUri = healthUri;
	}

	/**
	 * Never returns 0: for two instances with timestamp 100, each compareTo the other gives -1; a
	 * null timestamp on either side throws on unboxing.
	 */
	@Override
	public int compareTo(SnowIdDto o) {
		// 时间戳较大时返回1，否则（含相等）返回-1
		long diff = this.timestamp - o.getTimestamp();
		return diff > 0 ? 1 : -1;
	}
	
	/**
	 * 根据客户端的信息进行判断参数为{@code SnowIdDto}相关信息，比较当前的雪花ID，然后得到结果信息
	 * <pre>
	 * 拿ip、port、dataCenterId、workerId进行比较
	 * </pre>
	 */
	@Override
	public boolean equals(Object obj) {
		// Objects.hashCode gives 0 for null, so null returns false, as does any object whose
		// hashCode is 0; an object of another type with a nonzero hash fails the cast below with
		// ClassCastException.
		if(Objects.hashCode(obj)==0) {
			return false;
		}
		SnowIdDto newDto = (SnowIdDto)obj;
		// true 代表相同
		if( getIp().equals(newDto.getIp()) && 
			getPort().intValue() == newDto.getPort().intValue() && 
			getDataCenterId().intValue() == newDto.getDataCenterId().intValue() && 
			getWorkerId().intValue() == newDto.getWorkerId().intValue()) {
			return true;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Built from the same four fields that equals compares.
		return Objects.hash(ip, port, dataCenterId, workerId);
	}

}
