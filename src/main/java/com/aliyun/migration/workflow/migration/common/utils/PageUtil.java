package com.aliyun.migration.workflow.migration.common.utils;

import java.util.List;
import java.util.function.Function;

import lombok.Data;

/**
 * Page-by-page fetching: the page function is called with page 1, 2, ... until it returns null or a page whose
 * totalCount is 0.
 */
public class PageUtil {

    public static <T> void doPaginate(Paginator paginator, Function<Paginator, PaginateResult<T>> pageFunction) {
        while (true) {
            PaginateResult<T> result = pageFunction.apply(paginator);
            // A null or non-positive totalCount ends the loop. The data and page size are never
            // checked.
            if (result == null || result.getTotalCount() == null || result.getTotalCount() <= 0) {
                return;
            }
            // The caller's paginator is advanced in place from whatever pageNum it held, so the
            // caller must set the first page.
            paginator.setPageNum(paginator.getPageNum() + 1);
        }
    }

    @Data
    public static class Paginator {
        private int pageNum;
        private int pageSize;
    }

    @Data
    public static class PaginateResult<T> {
        private int pageNum;
        private int pageSize;
        private Integer totalCount;
        private List<T> data;
    }
}
