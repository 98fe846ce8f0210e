/*
 * Kinds of shell script. Each kind has a display name, command keywords split from a comma list,
 * and the target node types it converts to. Three static lookups, by name, by keyword and by
 * target type, scan values() in declaration order and fall back to PLAINTEXT when nothing matches.
 */
package com.aliyun.migration.workflow.migration.common.transform.shell.module;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;

import java.util.Arrays;
import java.util.List;

public enum ShellScriptType {
   PLAINTEXT("PlainText", "", CodeProgramType.VIRTUAL)
    , PYTHON("Python", "python", CodeProgramType.PYODPS3, CodeProgramType.PYODPS)
    , DI("DI", "sqoop", CodeProgramType.DI)
    , SQL("Sql", "impala-shell,hive", CodeProgramType.ODPS_SQL, CodeProgramType.COMPONENT_SQL, CodeProgramType.EMR_SPARK_SQL, CodeProgramType.EMR_IMPALA)
    , SHELL("Shell", "", CodeProgramType.SHELL, CodeProgramType.DIDE_SHELL, CodeProgramType.EMR_SHELL, CodeProgramType.CDH_SHELL);

    String name;
    List<String> cmdKeyWord;
    List<CodeProgramType> targetTypes;

    ShellScriptType(String name, String cmdKeyWord) {
        this.name = name;
        // "impala-shell,hive" becomes ["impala-shell", "hive"], while "" becomes [""], so
        // PLAINTEXT and SHELL each hold one empty keyword.
        this.cmdKeyWord = Arrays.stream(cmdKeyWord.split(",")).toList();
        // A kind built with this constructor has null target types and is skipped by
        // getTypeByTargetType.
        this.targetTypes = null;
    }

    ShellScriptType(String name, String cmdKeyWord, CodeProgramType... types) {
        this.name = name;
        this.cmdKeyWord = Arrays.stream(cmdKeyWord.split(",")).toList();
        this.targetTypes = List.of(types);
    }

    public String getName() {
        return this.name;
    }

    public List<String> getCmdKeyWord() {
        return this.cmdKeyWord;
    }

    public List<CodeProgramType> getTargetTypes() {
        return this.targetTypes;
    }

    /**
     * The match is exact and case-sensitive on the display name, so "Sql" gives SQL but "SQL"
     * gives PLAINTEXT.
     */
    public static ShellScriptType getTypeByName(String name) {
        for (ShellScriptType type : ShellScriptType.values()) {
            if (type.getName().equals(name)) {
                return type;
            }
        }
        return PLAINTEXT;
    }

    /**
     * Matches whole list entries only, so "hive" gives SQL but "hive -e" gives PLAINTEXT. An empty
     * keyword matches PLAINTEXT first.
     */
    public static ShellScriptType getTypeByCmdKeyWord(String cmdKeyWord) {
        for (ShellScriptType type : ShellScriptType.values()) {
            if (type.getCmdKeyWord().contains(cmdKeyWord)) {
                    return type;
            }
        }
        return ShellScriptType.PLAINTEXT;
    }

    /**
     * The first kind in declaration order whose list contains the type wins, so EMR_SHELL gives
     * SHELL and PYODPS gives PYTHON.
     */
    public static ShellScriptType getTypeByTargetType(CodeProgramType codeProgramType) {
        for (ShellScriptType type : ShellScriptType.values()) {
            if (type.getTargetTypes() != null && type.getTargetTypes().contains(codeProgramType)) {
                return type;
            }
        }
        return ShellScriptType.PLAINTEXT;
    }
}
