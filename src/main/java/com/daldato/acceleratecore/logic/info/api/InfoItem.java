package com.daldato.acceleratecore.logic.info.api;

import com.daldato.acceleratecore.base.contract.Component;

/**
 * 信息项接口.
 */
public interface InfoItem extends Component {

}
