package com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.domain;

import lombok.Getter;
import lombok.Setter;

/**
 * A column of an integration node.
 */
@Getter
@Setter
public class IntegrationNodeSchema {
    /**
     * Id used by schema mappings to refer to this column.
     */
    private String id;
    private String name;
}
