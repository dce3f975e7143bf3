package com.daldato.acceleratecore.logic.storage.api;

import com.daldato.acceleratecore.base.contract.Component;

/**
 * 信息存储接口.
 */
public interface StorageSink extends Component {

}
