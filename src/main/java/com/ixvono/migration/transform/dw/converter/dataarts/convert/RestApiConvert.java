/*
 * Turns each REST API node into a shell node whose script is a curl command. Each node is
 * deep-copied, and for GET and POST the script is built from the url, body and headers custom
 * properties. The two private helpers quote these values for the shell: the URL goes in single
 * quotes, and the body and headers go in escaped double quotes. Other methods leave the copied
 * script as it was, but every copy is still retyped as a shell node.
 */
package com.ixvono.migration.transform.dw.converter.dataarts.convert;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.exception.BwmException;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.convert.AbstractNodeConvert;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestApiConvert extends AbstractNodeConvert {
    private static final Logger log = LoggerFactory.getLogger(RestApiConvert.class);

    public RestApiConvert(TaskContext taskContext) {
        super(taskContext);
    }

    public RestApiConvert(TaskContext taskContext, Workflow workflow) {
        super(taskContext, workflow);
    }

    @Override
    public List<WorkflowNode> convert(List<WorkflowNode> workflowNodes) {
        List<WorkflowNode> res = new ArrayList<>();
        // A null list is treated as empty and gives an empty result. A copy that comes back null
        // aborts the whole call with NODE_CONVERT_FAILED, so no partial list is returned.
        Optional.ofNullable(workflowNodes).orElse(new ArrayList<>()).forEach(node -> {
            WorkflowNode workflowNode = BwmJsonUtil.deepCopy(node, WorkflowNode.class);
            if (Objects.isNull(workflowNode)) {
                log.error("convert node failed,{}", node.getNodeName());
                throw BwmException.asBwmException(BwmServiceErrorCode.NODE_CONVERT_FAILED);
            }
            if (workflowNode.getCustomProperties()!= null && workflowNode.getCustomProperties().containsKey("method")) {
                // The method is matched case-sensitively, so a value such as get falls to default
                // and keeps the script. GET and POST also leave the script unchanged when there is
                // no url key.
                switch (workflowNode.getCustomProperties().get("method").toString()) {
                    case "GET":
                        if (workflowNode.getCustomProperties().containsKey("url")) {
                            String getScript = "curl";
                            getScript += " -X GET " + quoteShellArgument(workflowNode.getCustomProperties().get("url").toString());
                            workflowNode.setScript(getScript);
                        }
                        break;
                    case "POST":
                        if (workflowNode.getCustomProperties().containsKey("url")) {
                            String postScript = "curl";
                            if (workflowNode.getCustomProperties().containsKey("body")) {
                                // The body goes before the headers and the method. For example,
                                // body {"k":1} and url u give curl -d "{\"k\":1}" -X POST 'u'.
                                postScript += " -d " + "\"" + escapeInDoubleQuotes(workflowNode.getCustomProperties().get("body").toString()) + "\"";
                            }
                            if (workflowNode.getCustomProperties().containsKey("headers")) {
                                // The whole headers value is passed as one -H argument, however
                                // many headers its text holds.
                                postScript += " -H " + "\"" + escapeInDoubleQuotes(workflowNode.getCustomProperties().get("headers").toString()) + "\"";
                            }
                            postScript += " -X POST " + quoteShellArgument(workflowNode.getCustomProperties().get("url").toString());
                            workflowNode.setScript(postScript);
                        }
                        break;
                    case "PUT":
                    case "DELETE":
                        //TODO put\delete方法暂未兼容，需提供case
                        log.warn("put、delete方法暂不支持，需提供case，不修改脚本");
                        break;
                    default:
                        break;
                }
            }
            // This runs for every node, whatever the method, so PUT, DELETE and unknown methods
            // still become shell nodes.
            workflowNode.setNodeType(CodeProgramType.DIDE_SHELL.getName());
            res.add(workflowNode);
        });
        return res;
    }

    private static String quoteShellArgument(String value) {
        // For each single quote, this closes the quote, adds an escaped quote and reopens the
        // quote, so it's becomes 'it'\''s'. Inside single quotes the shell expands nothing, so $
        // and backticks need no escaping here.
        return "'" + value.replace("'", "'\\''") + "'";
    }

    private static String escapeInDoubleQuotes(String value) {
        // Backslashes and quotes are escaped, and $ and backtick too so the shell does not expand
        // them: a"$b becomes a\"\$b. Other characters, line breaks included, stay as they are.
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$").replace("`", "\\`");
    }
}
