package com.aliyun.migration.spec.domain.dataworks.node;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;

import org.apache.commons.lang3.StringUtils;

public class DataWorksNodeTypeUtils {

    /**
     * The DataWorks type of a node type given by name or numeric code, null when it is none.
     */
    public CodeProgramType getNodeType(String nodeType) {
        if (StringUtils.isNumeric(nodeType)) {
            return CodeProgramType.getNodeTypeByCode(Integer.parseInt(nodeType));
        }
        return CodeProgramType.getNodeTypeByName(nodeType);
    }
}
