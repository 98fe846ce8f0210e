/*
 * Splits two scripts on newlines, diffs them line by line with java-diff-utils, and reduces the
 * patch to a ScriptDiffElement of added, deleted and raw line counts. diffCount builds its patch
 * through diffPatch, so both methods treat null and empty input the same way, and lineCount
 * measures a single script. The class keeps no state between calls.
 */
package com.aliyun.migration.workflow.migration.dw.migration.supervisor.common.script;

import com.github.difflib.DiffUtils;
import com.github.difflib.patch.AbstractDelta;
import com.github.difflib.patch.Patch;

import java.util.Arrays;
import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;

@Slf4j
public class ScriptDiffTool {


    public ScriptDiffElement diffCount(String baseScript, String novelScript){
        // Null and empty both become "", which split turns into one empty line.
        if(StringUtils.isEmpty(baseScript)){
            baseScript = "";
        }
        if(StringUtils.isEmpty(novelScript)){
            novelScript = "";
        }

        Patch<String> patch = this.diffPatch(baseScript,novelScript);

        Integer insertCount = 0;
        Integer deleteCount = 0;
        Integer changeSrcCount = 0;
        Integer changeTgtCount = 0;
        Integer equalCount = 0;
        // Blank lines inside CHANGE, DELETE and INSERT deltas are skipped, but EQUAL lines are
        // counted whether blank or not.
        for(AbstractDelta<String> delta : patch.getDeltas()){
            switch (delta.getType()){
                case CHANGE:
                    for(String s :  delta.getSource().getLines()){
                        if(StringUtils.isNotEmpty(s)){
                            changeSrcCount += 1;
                        }
                    }
                    for(String s :  delta.getTarget().getLines()){
                        if(StringUtils.isNotEmpty(s)){
                            changeTgtCount += 1;
                        }
                    }
                    break;
                case DELETE:
                    for(String s :  delta.getSource().getLines()){
                        if(StringUtils.isNotEmpty(s)){
                            deleteCount += 1;
                        }
                    }
                    break;
                case INSERT:
                    for(String s :  delta.getTarget().getLines()){
                        if(StringUtils.isNotEmpty(s)){
                            insertCount += 1;
                        }
                    }
                    break;
                case EQUAL:
                    equalCount += delta.getSource().size();
                default:
                    continue;
            }
        }

        // For example, base "a\nb\nc" against new "a\nx\nc\nd" gives equal 2, change 1 to 1 and
        // insert 1, so add is 2, delete is 1 and raw is 3, the base script's size.
        ScriptDiffElement result = ScriptDiffElement.builder()
                .addLineCount(insertCount + changeTgtCount)
                .deleteLineCount(deleteCount + changeSrcCount)
                .rawLineCount(equalCount + changeSrcCount + deleteCount)
                .build();

        return result;
    }

    public Patch<String> diffPatch(String baseScript, String novelScript){
        if(StringUtils.isEmpty(baseScript)){
            baseScript = "";
        }
        if(StringUtils.isEmpty(novelScript)){
            novelScript = "";
        }

        List<String> baseScriptList = Arrays.asList(baseScript.split("\n"));
        List<String> novelScriptList = Arrays.asList(novelScript.split("\n"));
        // The true flag makes the library also emit EQUAL deltas, which diffCount needs for its
        // unchanged-line total.
        return DiffUtils.diff(baseScriptList, novelScriptList,true);
    }

    public Integer lineCount(String script){
        if(StringUtils.isEmpty(script)){
            return  0;
        }
        // Java's split drops trailing empty strings, so "a\n\n" counts as 1 line while "a\n\nb"
        // counts as 3.
        return script.split("\n").length;
    }
}
