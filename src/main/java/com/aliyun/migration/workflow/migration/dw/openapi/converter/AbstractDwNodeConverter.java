/*
 * Base for converters that turn one WorkflowNode into a CustomCreateFileRequest. It holds the
 * configuration chosen by setConf and builds the request's input list, the upstream dependencies,
 * from the node's parent ids. Each converter shown here calls that builder as its last step.
 */
package com.aliyun.migration.workflow.migration.dw.openapi.converter;

import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.utils.BwmConfiguration;
import com.aliyun.migration.workflow.migration.common.utils.CustomCreateFileRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

public abstract class AbstractDwNodeConverter {

    protected BwmConfiguration taskContextConf;

    /**
     * Formats for input list entries: a parent id p becomes p_out, and a node with no parents
     * depends on projectName_root.
     */
    protected String pre_node_format = "%s_out";
    protected String root_format = "%s_root";

    /**
     * A null argument gives a fresh default configuration. If the argument has a nested "conf"
     * entry, that nested configuration is used instead of the outer one. Otherwise the argument is
     * kept as is.
     */
    public void setConf(BwmConfiguration taskContextConf){
        if (Objects.isNull(taskContextConf)) {
            this.taskContextConf = BwmConfiguration.newDefault();
        }else if(Objects.nonNull(taskContextConf.get("conf"))){
            this.taskContextConf =  taskContextConf.getConfiguration("conf");
        }else{
            this.taskContextConf =  taskContextConf;
        }
    }

    public abstract CustomCreateFileRequest convert(WorkflowNode workflowNode);


    /**
     * Example: project demo with no parents gives "demo_root", and parents [12, " ", 34] give
     * "12_out,34_out" because blank ids are skipped. If every parent id is blank, the result is an
     * empty string rather than the root entry.
     */
    protected void setInputList(String projectName, WorkflowNode workflowNode, CustomCreateFileRequest request) {
        if (CollectionUtils.isEmpty(workflowNode.getParentTargetIds())) {
            request.setInputList(String.format(root_format, projectName));
        } else {
            List<String> parentFileList = new ArrayList<>();
            for (String dwParentId : workflowNode.getParentTargetIds()) {
                if (StringUtils.isBlank(dwParentId)) {
                    continue;
                }
                String parentFileMsg = String.format(pre_node_format, dwParentId);
                parentFileList.add(parentFileMsg);
            }
            request.setInputList(String.join(",", parentFileList));
        }
    }
}
