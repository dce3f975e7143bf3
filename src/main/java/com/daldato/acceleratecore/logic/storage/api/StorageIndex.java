package com.daldato.acceleratecore.logic.storage.api;

import com.daldato.acceleratecore.base.contract.ComponentGroup;

/**
 * 存储管理器接口.
 */
public interface StorageIndex extends ComponentGroup {

}
