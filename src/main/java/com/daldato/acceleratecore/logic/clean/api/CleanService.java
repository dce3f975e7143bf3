package com.daldato.acceleratecore.logic.clean.api;

import com.daldato.acceleratecore.base.contract.ComponentGroup;

/**
 * 清理服务接口.
 */
public interface CleanService extends ComponentGroup {
    /**
     * 执行清理过程, 返回清理结果.
     * 
     * @return 返回清理结果.
     */
    CleanResult clean(String pkg, int type);

    /**
     * 路径匹配.
     * 
     * @return 是否匹配.
     */
    boolean matches(String matchType, String wildcard);

    /**
     * 获取路径清单.
     * 
     * @param pkg 应用的包名.
     * @param type 清理路径类型.
     * 
     * @return 满足 pkg 和 type 的文件路径提供器.
     */
    CleanPathsProvider getPaths(String pkg, int type);
}
