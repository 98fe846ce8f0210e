/*
 * Chooses the shell converter for a target node type name. The name is resolved to a
 * CodeProgramType, which is mapped to a ShellScriptType, and a switch on that kind picks the
 * converter class.
 */
package com.aliyun.migration.workflow.migration.common.transform.shell.module;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.workflow.migration.common.convert.AbstractConvertFactory;
import com.aliyun.migration.workflow.migration.common.transform.shell.converter.DefaultShellConverter;
import com.aliyun.migration.workflow.migration.common.transform.shell.converter.Shell2DiConverter;
import com.aliyun.migration.workflow.migration.common.transform.shell.converter.Shell2ShellConverter;
import com.aliyun.migration.workflow.migration.common.utils.BwmConfiguration;

public class ShellConvertFactory extends AbstractConvertFactory {

    private BwmConfiguration bwmConfiguration;

    public ShellConvertFactory(BwmConfiguration bwmConfiguration) {
        this.bwmConfiguration = bwmConfiguration;
    }

    /**
     * For example, "DIDE_SHELL" resolves to SHELL and gives a Shell2ShellConverter, and "DI" gives
     * a Shell2DiConverter. A type listed under PLAINTEXT, PYTHON or SQL, or one under no kind,
     * gets a DefaultShellConverter.
     */
    public AbstractShellConverter getShellConvert(String targetTypeName, TaskContext taskContext, Workflow workflow) {
        ShellScriptType shellScriptType = ShellScriptType.getTypeByTargetType(
            CodeProgramType.getNodeTypeByName(targetTypeName));
        // getTypeByTargetType falls back to PLAINTEXT when nothing matches, so a type found under
        // no kind lands in the default branch.
        switch (shellScriptType) {
            case SHELL:
                return new Shell2ShellConverter(taskContext, workflow);
            case DI:
                return new Shell2DiConverter(taskContext, workflow);
            default:
                return new DefaultShellConverter(taskContext, workflow);
        }
    }
}
