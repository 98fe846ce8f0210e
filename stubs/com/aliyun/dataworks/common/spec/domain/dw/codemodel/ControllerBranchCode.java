/*
 * Stand-in for the DataWorks spec library's branch node code (a separate library of the maker's, not to be had here):
 * the branches of a DataWorks branch node, rendered as the node's code JSON.
 */
package com.aliyun.dataworks.common.spec.domain.dw.codemodel;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson2.JSON;
import lombok.Data;

@Data
public class ControllerBranchCode {
    private List<Branch> branchList = new ArrayList<>();

    @Data
    public static class Branch {
        private String condition;
        private String nodeoutput;
    }

    public String getContent() {
        return JSON.toJSONString(branchList);
    }
}
