package com.aliyun.migration.spec.domain.dataworks.node;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.workflow.migration.common.utils.BwmCommonUtil;

/**
 * Holds no state; each call only delegates to BwmCommonUtil.
 */
public class DataWorksNodeTypeUtils {

    /**
     * The DataWorks type of a node type given by name or numeric code, null when it is none.
     */
    public CodeProgramType getNodeType(String nodeType) {
        return BwmCommonUtil.getCodeType(nodeType);
    }
}
