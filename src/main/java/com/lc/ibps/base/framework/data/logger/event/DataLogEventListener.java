/*
 * Passes data-log application events to an IDataLogger, which is loaded by the SPI class name
 * carried in the DataLogModel. An event is handled only when logging is enabled and its URI is
 * present and not ignored. It runs either directly on the publishing thread or, when
 * DisruptorEngine reports disruptor invocation, through a DisruptorModel executed on another
 * thread. The enabled flag and the ignore list are bound from properties under com.lc.data.log
 * through their setters.
 */
package com.lc.ibps.base.framework.data.logger.event;

import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.disruptor.engine.DisruptorEngine;
import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lc.ibps.base.framework.data.logger.spi.IDataLogger;
import com.lc.ibps.base.framework.data.logger.spi.SpiDataLoggerUtil;
import com.lc.ibps.base.saas.context.TenantContext;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "com.lc.data.log")
public class DataLogEventListener implements ApplicationListener<DataLogEvent> {

    private static final Logger LOGGER = LoggerFactory.getLogger(DataLogEventListener.class);

    /**
     * Off by default, so no event is logged unless com.lc.data.log.enabled is set to true.
     */
    private boolean enabled = false;
    /**
     * Comma-separated URIs, each compared exactly with the model URI; entries are not trimmed, so
     * a space after a comma becomes part of the next entry.
     */
    private String ignores = "/log/log/save,/log/log/saveLogs,/log/dataLog/saveLog";
    private DisruptorEngine disruptorEngine;
    private CurrentContext currentContext;

    /**
     * Optional dependency: without an engine bean this stays null, and the asynchronous path then
     * drops the event with a warning.
     */
    @Autowired(required = false)
    public void setDisruptorEngine(DisruptorEngine disruptorEngine) {
        this.disruptorEngine = disruptorEngine;
    }

    @Autowired
    public void setCurrentContext(CurrentContext currentContext) {
        this.currentContext = currentContext;
    }

    @Override
    public void onApplicationEvent(DataLogEvent event) {
        DataLogModel model = (DataLogModel) event.getSource();
        // The enabled flag is tested first, so a disabled listener never reads the URI or the
        // ignore list.
        if (!enabled || isIgnoreUri(model)) {
            return;
        }
        execute(model);
    }

    private void execute(DataLogModel model) {
        if (DisruptorEngine.isDisruptorInvoke()) {
            DisruptorModel<DataLogModel> disruptorModel = new DisruptorModel<>();
            if (disruptorEngine == null) {
                LOGGER.warn("DisruptorEngine is null.");
                return;
            }
            // Runs on the disruptor thread, where the publisher's token and tenant are absent, so
            // both are installed from the model before logging and cleared in finally so they
            // cannot leak into the next event on that thread; failures are only logged.
            Function<DataLogModel, Void> execution = (modelInput) -> {
                if (BeanUtils.isEmpty(modelInput)) {
                    return null;
                }

                try {
                    currentContext.setCurrentAccessToken(modelInput.getToken());
                    TenantContext.setTenantId(modelInput.getTenantId());

                    executeDirect(modelInput);
                } catch (Exception e) {
                    LOGGER.error("数据日志记录失败:{}", e.getMessage(), e);
                } finally {
                    currentContext.cleanAll();
                    TenantContext.clear();
                }
                return null;
            };

            // Carries the caller's MDC so log lines written while handling the event keep the
            // publisher's diagnostic context.
            disruptorModel.setContext(LogUtil.getMDC());
            disruptorModel.setExecution(execution);
            disruptorModel.setExecutionInput(model);
            disruptorEngine.publishEvent(disruptorModel);
        } else {
            // On this path an exception from loading or running the logger propagates out of
            // onApplicationEvent.
            executeDirect(model);
        }
    }

    private void executeDirect(DataLogModel model) {
        IDataLogger dataLogger = SpiDataLoggerUtil.loadByClassName(model.getSpiClassName());
        dataLogger.execute(model);
    }

    /**
     * 此方法返回true表示，过滤掉该接口，不记录数据日志。
     *
     * @param model
     * @return
     */
    private boolean isIgnoreUri(DataLogModel model) {
        if (isRequestNull(model)) {
            return true;
        }

        String uri = model.getUri();

        // The list is split and put into a set on every call, so a value given through setIgnores
        // applies to the next event; with ignores "/a,/b", URI "/b" is skipped while "/b/" is
        // logged.
        String[] ignoreArray = ignores.split(",");
        // 使用Set进行判断类似Map使用Hash做索引,速度快
        Set<String> ignoreSet = new HashSet<>(Arrays.asList(ignoreArray));
        if (ignoreSet.contains(uri)) {
            return true;
        }

        return false;
    }

    // uri为空时视为请求为空
    private boolean isRequestNull(DataLogModel model) {
        // A null URI counts as no request, so such events are always skipped.
        if (Objects.isNull(model.getUri())) {
            return true;
        }
        return false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getIgnores() {
        return ignores;
    }

    public void setIgnores(String ignores) {
        this.ignores = ignores;
    }
}
