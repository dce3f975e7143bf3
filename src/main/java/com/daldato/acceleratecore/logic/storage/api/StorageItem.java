package com.daldato.acceleratecore.logic.storage.api;

import com.daldato.acceleratecore.base.contract.Component;
import com.daldato.acceleratecore.logic.info.api.InfoItem;

/**
 * 存储接口.
 */
public interface StorageItem extends Component, StorageSink, InfoItem {

}
