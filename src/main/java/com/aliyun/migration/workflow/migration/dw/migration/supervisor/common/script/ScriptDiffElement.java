/*
 * Holds the added, deleted and unchanged line counts from one script diff, and add folds another
 * element into this one, so several diff results can be summed into a running total.
 */
package com.aliyun.migration.workflow.migration.dw.migration.supervisor.common.script;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Builder
public class ScriptDiffElement {
    /**
     * A null count is treated as zero by add.
     */
    private Integer addLineCount;

    private Integer deleteLineCount;

    private Integer rawLineCount;

    /**
     * Nulls on either side count as zero, and the zeros are also written back into the argument,
     * so the argument is modified; for example, this {2, null, 5} plus {1, 3, null} becomes {3, 3,
     * 5}.
     */
    public void add(ScriptDiffElement scriptDiffElement){
        if(this.addLineCount == null){
            this.addLineCount = 0;
        }
        if(this.deleteLineCount == null){
            this.deleteLineCount = 0;
        }
        if(this.rawLineCount == null){
            this.rawLineCount = 0;
        }
        if(scriptDiffElement.getAddLineCount() == null){
            scriptDiffElement.setAddLineCount(0);
        }
        if(scriptDiffElement.getDeleteLineCount() == null){
            scriptDiffElement.setDeleteLineCount(0);
        }
        if(scriptDiffElement.getRawLineCount() == null){
            scriptDiffElement.setRawLineCount(0);
        }
        this.addLineCount = this.addLineCount + scriptDiffElement.getAddLineCount();
        this.deleteLineCount = this.deleteLineCount + scriptDiffElement.getDeleteLineCount();
        this.rawLineCount = this.rawLineCount + scriptDiffElement.getRawLineCount();
    }
}
