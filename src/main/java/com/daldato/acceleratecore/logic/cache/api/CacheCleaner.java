package com.daldato.acceleratecore.logic.cache.api;

import com.daldato.acceleratecore.base.contract.ComponentGroup;

/**
 * 应用缓存清理接口.
 */
public interface CacheCleaner extends ComponentGroup {
    
}
