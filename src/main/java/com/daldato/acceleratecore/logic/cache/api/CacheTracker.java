package com.daldato.acceleratecore.logic.cache.api;

import com.daldato.acceleratecore.base.contract.ComponentGroup;

/**
 * 缓存跟踪器接口.
 */
public interface CacheTracker extends ComponentGroup {
    
}
