/*
 * Retypes SQL nodes as ODPS SQL nodes and records the original engine as a database type. Each
 * node is deep-copied, and its source type name is looked up as a DataArtsNodeType constant. The
 * matching DbType description is stored before the node type is overwritten. The node type must be
 * read first, because every branch replaces it with the ODPS SQL type.
 */
package com.ixvono.migration.transform.dw.converter.dataarts.convert;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.exception.BwmException;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;
import com.aliyun.migration.workflow.migration.common.type.DataArtsNodeType;
import com.aliyun.migration.workflow.migration.common.type.DbType;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlConvert extends AbstractNodeConvert {
    private static final Logger log = LoggerFactory.getLogger(SqlConvert.class);

    public SqlConvert(TaskContext taskContext) {
        super(taskContext);
    }

    public SqlConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext, workflow);
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        List<WorkflowNode> res = new ArrayList<>();
        // A null input list yields an empty list. A null copy aborts the call with
        // NODE_CONVERT_FAILED, and nodes converted before it are not returned.
        Optional.ofNullable(workflowNodes).orElse(new ArrayList<>()).forEach(node -> {
            WorkflowNode workflowNode = BwmJsonUtil.deepCopy(node, WorkflowNode.class);
            if (Objects.isNull(workflowNode)) {
                log.error("convert node failed,{}", node.getNodeName());
                throw BwmException.asBwmException(BwmServiceErrorCode.NODE_CONVERT_FAILED);
            }
            // valueOf needs the exact constant name and throws IllegalArgumentException for any
            // other string, or NullPointerException for null. Either exception ends the whole
            // conversion rather than reaching default. For example, HiveSQL gets the HIVE
            // description as db type and ODPS SQL as node type.
            switch (DataArtsNodeType.valueOf(workflowNode.getNodeType())) {
                case HiveSQL:
                    workflowNode.setDbType(DbType.HIVE.getDescp());
                    workflowNode.setNodeType(CodeProgramType.ODPS_SQL.getName());
                    break;
                case DWSSQL:
                    workflowNode.setDbType(DbType.GAUSSDB.getDescp());
                    workflowNode.setNodeType(CodeProgramType.ODPS_SQL.getName());
                    break;
                case RDSSQL:
                    workflowNode.setDbType(DbType.MYSQL.getDescp());
                    workflowNode.setNodeType(CodeProgramType.ODPS_SQL.getName());
                    break;
                case DLISQL:
                    workflowNode.setDbType(DbType.DLI.getDescp());
                    workflowNode.setNodeType(CodeProgramType.ODPS_SQL.getName());
                    break;
                case SparkSQL:
                    workflowNode.setDbType(DbType.SPARK.getDescp());
                    workflowNode.setNodeType(CodeProgramType.ODPS_SQL.getName());
                    break;
                // This is reached only for DataArtsNodeType constants not listed above. Such nodes
                // still become ODPS SQL, but with the UNKUNWN db type.
                default:
                    workflowNode.setDbType(DbType.UNKUNWN.getDescp());
                    workflowNode.setNodeType(CodeProgramType.ODPS_SQL.getName());
                    break;
            }
            // Nodes keep their input order in the result, one output per input.
            res.add(workflowNode);
        });
        return res;
    }
}
