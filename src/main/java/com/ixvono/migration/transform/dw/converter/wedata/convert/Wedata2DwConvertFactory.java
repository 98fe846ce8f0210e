/*
 * Hands out the converters used to migrate one project, its workflows and their nodes, each built
 * fresh and bound to the caller's TaskContext. Project conversion goes to the shared
 * ProjectConvert and workflow conversion to Wedata2DwWorkflowConverter. For nodes, the raw task
 * type string is resolved through WedataNodeType.getTypeByName, and a switch picks one converter
 * per type, also passing in the Workflow the nodes belong to. Types that resolve to CUSTOM, or to
 * any constant without its own case, fall back to DefaultNodeConverter with a warning. The factory
 * keeps no state besides its logger, so its methods can be called in any order.
 */
package com.ixvono.migration.transform.dw.converter.wedata.convert;

import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowProject;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvert;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvertFactory;
import com.aliyun.migration.workflow.migration.common.convert.ProjectConvert;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.DefaultNodeConverter;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.ForeachEndNodeConverter;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.ForeachNodeConverter;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.ForeachStartNodeConverter;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.HiveSqlNodeConverter;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.JdbcSqlNodeConverter;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.OfflineSyncNodeConverter;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.PythonNodeConverter;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.ShellNodeConverter;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.SparkPyNodeConverter;
import com.ixvono.migration.transform.dw.converter.wedata.convert.node.SparkSqlNodeConverter;
import com.ixvono.migration.transform.dw.converter.wedata.enums.WedataNodeType;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Wedata2DwConvertFactory extends AbstractConvertFactory {
    private static final Logger log = LoggerFactory.getLogger(Wedata2DwConvertFactory.class);

    @Override
    public AbstractConvert<WorkflowProject> getProjectConvert(TaskContext taskContext) {
        return new ProjectConvert(taskContext);
    }

    public AbstractConvert<Workflow> getWorkflowConvert(TaskContext taskContext) {
        return new Wedata2DwWorkflowConverter(taskContext);
    }

    @Override
    public AbstractConvert<List<WorkflowNode>> getNodeListConvert(String taskType, TaskContext taskContext,
        Workflow workflow) {
        // The string is looked up once here; from then on the switch works only on the enum
        // constant, and the original taskType is kept only for the warning messages.
        WedataNodeType wedataNodeType = WedataNodeType.getTypeByName(taskType);

        // Each branch returns a new converter, so no converter is ever reused between two node
        // lists.
        switch (wedataNodeType) {
            case SHELL:
                return new ShellNodeConverter(taskContext, workflow);
            case PYTHON:
                return new PythonNodeConverter(taskContext, workflow);
            case JDBC_SQL:
                return new JdbcSqlNodeConverter(taskContext, workflow);
            case HIVE_SQL:
                return new HiveSqlNodeConverter(taskContext, workflow);
            case SPARK_SQL:
                return new SparkSqlNodeConverter(taskContext, workflow);
            case OFFLINE_SYNC:
                return new OfflineSyncNodeConverter(taskContext, workflow);
            case SPARK_PY:
                return new SparkPyNodeConverter(taskContext, workflow);
            case FOREACH:
                return new ForeachNodeConverter(taskContext, workflow);
            case FOREACH_START:
                return new ForeachStartNodeConverter(taskContext, workflow);
            case FOREACH_END:
                return new ForeachEndNodeConverter(taskContext, workflow);
            // CUSTOM and the default branch give the same result, a node marked VIRTUAL by
            // DefaultNodeConverter. Only the log text differs, which separates a recognised custom
            // type from a constant that has no dedicated converter.
            case CUSTOM:
                log.warn("cannot recognize taskType:{}, convert as VIRTUAL node", taskType);
                return new DefaultNodeConverter(taskContext, workflow);
            default:
                log.warn("not found convert for taskType:{}, convert as VIRTUAL node", taskType);
                return new DefaultNodeConverter(taskContext, workflow);
        }
    }
}
