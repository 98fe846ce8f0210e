/*
 * Copies package workflows and nodes field by field into DataWorks spec objects. convertWorkflow
 * builds one workflow spec, converts its nodes through convertSingleNode, and wraps the result in
 * a main spec holding only that workflow. Nodes get their type from the injected type utility and
 * their resource group through the configuration.
 */
package com.aliyun.migration.workflow.migration.dw.newide.converter.workflow;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.spec.domain.dataworks.CycleWorkflowSingleSpec;
import com.aliyun.migration.spec.domain.dataworks.WorkflowMainSpec;
import com.aliyun.migration.spec.domain.dataworks.node.DataWorksNodeTypeUtils;
import com.aliyun.migration.spec.domain.dataworks.node.NodeSingleSpec;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.common.utils.BwmConfiguration;

import java.util.Objects;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Turns package workflows and nodes into DataWorks new-IDE spec objects.
 */
public class WorkflowConverter {
    /**
     * Never null after construction; it is consulted only for a node's resource group.
     */
    private final BwmConfiguration configuration;
    private final DataWorksNodeTypeUtils dataWorksNodeTypeUtils;

    /**
     * @param workflowProjectPackage the package the workflows come from
     * @param configuration          the writer settings ("conf"), null for none
     */
    public WorkflowConverter(WorkflowProjectPackage workflowProjectPackage, BwmConfiguration configuration,
                             DataWorksNodeTypeUtils dataWorksNodeTypeUtils) {
        this.configuration = configuration == null ? BwmConfiguration.newDefault() : configuration;
        this.dataWorksNodeTypeUtils = dataWorksNodeTypeUtils;
    }

    /**
     * @param dataworksId the workflow's id in DataWorks, null to use the package's
     */
    public WorkflowMainSpec convertWorkflow(Workflow workflow, String dataworksId) {
        CycleWorkflowSingleSpec spec = new CycleWorkflowSingleSpec();
        // An empty DataWorks id falls back to the package id just as null does.
        spec.setId(StringUtils.defaultIfEmpty(dataworksId, workflow.getWorkflowId()));
        spec.setName(workflow.getWorkflowName());
        spec.setOwner(workflow.getOwner());
        spec.setDescription(workflow.getDescription());
        // Only the first trigger's cron is used; with no triggers the cron stays unset.
        ListUtils.emptyIfNull(workflow.getTriggers()).stream().findFirst().ifPresent(t -> spec.setCron(t.getCron()));
        if (workflow.getCustomProperties() != null) {
            // A missing "instance.mode" entry gives null rather than the text "null".
            spec.setInstanceMode(Objects.toString(workflow.getCustomProperties().get("instance.mode"), null));
        }
        spec.setParameters(workflow.getParamMap());
        // Each relation becomes text such as "n1 -> n2", sorted so the same relations give the
        // same list whatever their package order.
        spec.setDependencies(ListUtils.emptyIfNull(workflow.getNodeRelations()).stream()
            .map(r -> r.getFrom() + " -> " + r.getTo()).sorted().toList());
        // No DataWorks id is passed here, so the workflow's nodes always keep their package ids.
        spec.setNodes(ListUtils.emptyIfNull(workflow.getWorkflowNodes()).stream().map(n -> convertSingleNode(n, null)).toList());
        WorkflowMainSpec mainSpec = new WorkflowMainSpec();
        mainSpec.getSpec().getWorkflows().add(spec);
        return mainSpec;
    }

    /**
     * @param dataworksId the node's id in DataWorks, null to use the package's
     */
    public NodeSingleSpec convertSingleNode(WorkflowNode node, String dataworksId) {
        NodeSingleSpec spec = new NodeSingleSpec();
        spec.setId(StringUtils.defaultIfEmpty(dataworksId, node.getNodeId()));
        spec.setName(node.getNodeName());
        CodeProgramType type = dataWorksNodeTypeUtils.getNodeType(node.getNodeType());
        // A type the utility does not know keeps its raw package name; a known one becomes its
        // enum name.
        spec.setCommand(type == null ? node.getNodeType() : type.name());
        spec.setOwner(node.getOwner());
        spec.setDescription(node.getDescription());
        spec.setScript(node.getScript());
        spec.setCron(node.getTrigger() == null ? null : node.getTrigger().getCron());
        spec.setInstanceMode(Objects.toString(node.getInstanceMode(), null));
        // The node's state is stored as the recurrence.
        spec.setRecurrence(Objects.toString(node.getState(), null));
        spec.setRerunMode(Objects.toString(node.getRerunMode(), null));
        // The value from the node's runtime resource is passed to the configuration's lookup of
        // "resource.group.identifier" along with that key. A null result stays null rather than
        // becoming "null".
        Object resourceGroup = node.getRuntimeResource() == null ? null : node.getRuntimeResource().get("resource.group.identifier");
        spec.setResourceGroup(Objects.toString(configuration.getValue("resource.group.identifier", resourceGroup, null,
            String.class, BwmServiceErrorCode.CONFIG_ERROR), null));
        spec.setParameters(node.getParamMap());
        return spec;
    }
}
