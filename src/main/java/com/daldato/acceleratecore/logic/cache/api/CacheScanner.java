package com.daldato.acceleratecore.logic.cache.api;

import com.daldato.acceleratecore.base.contract.ComponentGroup;

/**
 * 应用缓存扫描器接口.
 */
public interface CacheScanner extends ComponentGroup {
    
}
