/*
 * Base type for the DolphinScheduler v1 handlers. Subclasses implement init, preCheck and read
 * over the shared data source, task context, project and API/reader fields. This class adds a
 * JSON-config lookup for resource download and two version checks.
 */
package com.aliyun.migration.workflow.migration.dsv1.handle;

import com.alibaba.cola.dto.Response;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.dataworks.migrationx.domain.dataworks.dolphinscheduler.v1.DolphinSchedulerApi;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowProject;
import com.aliyun.migration.workflow.migration.dsv1.temp.DolphinSchedulerReader;
import com.aliyun.migrationx.common.context.TransformerContext;
import com.aliyun.migrationx.common.metrics.enums.CollectorType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractDolphinv1Handler {
    private final static Logger log = LoggerFactory.getLogger(AbstractDolphinv1Handler.class);
    protected Datasource scheduleDataSource;
    protected TaskContext taskContext;
    protected String project;

    protected DolphinSchedulerApi dolphinSchedulerApiService;
    protected DolphinSchedulerReader dolphinSchedulerReader;

    /**
     * Each construction runs TransformerContext.init with the DolphinScheduler collector, before
     * any subclass init runs.
     */
    public AbstractDolphinv1Handler(Datasource scheduleDataSource, TaskContext taskContext) {
        this.scheduleDataSource = scheduleDataSource;
        this.taskContext = taskContext;
        TransformerContext.init(CollectorType.DolphinScheduler);
    }

    public abstract void init();

    public abstract Response preCheck(Datasource scheduleDataSource);

    public abstract WorkflowProjectPackage read();

    /**
     * By default this returns a new empty list, and subclasses may override it to supply projects.
     */
    public List<WorkflowProject> getProjectList(){
        return new ArrayList<>();
    }

    /**
     * Reads the boolean key resource.download.enabled from the task's JSON configuration. A
     * missing config, a missing key, a non-boolean value (the cast throws ClassCastException) or
     * unparsable JSON all give false.
     */
    public Boolean getIfNeedDownloadResource() {
        if (this.taskContext.getBwmConfiguration() == null) {
            return false;
        }
        try {
            JSONObject bwmConfiguration = JSONObject.parseObject(this.taskContext.getBwmConfiguration());
            Boolean needDownloadResource = (Boolean) bwmConfiguration.get("resource.download.enabled");
            if (needDownloadResource != null) {
                return needDownloadResource;
            }
            return false;
        } catch (Exception e) {
            log.warn("conf.set.error", e);
            return false;
        }
    }

    public static boolean isValidVersion(String version) {
        if (StringUtils.isBlank(version)){
            return false;
        }
        // The version needs digits, then one or more dot-and-digits groups: 1.3.9 and 2.0 match,
        // while 1 or 1.3.x do not.
        String pattern = "^([0-9]+(\\.[0-9]+)+)$";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(version);
        return matcher.matches();
    }

    /**
     * Returns true only if the engine name resolves to a Datasource.Type and the version string is
     * an exact entry in that type's supported-version list. Either failure is logged at info
     * level.
     */
    public static boolean isValidVersion(String engineType, String version) {
        Datasource.Type type = Datasource.Type.of(engineType);
        if (type == null) {
           log.info("非法的调度引擎导致版本号校验失败，engine:{}", engineType);
           return false;
        }
        if (type.getDatasourceVersion().getVersions().contains(version)) {
            return true;
        }
        log.info("该版本号不支持，engine:{},version:{}", engineType, version);
        return false;
    }
}
