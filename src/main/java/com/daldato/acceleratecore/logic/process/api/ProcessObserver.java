package com.daldato.acceleratecore.logic.process.api;

import com.daldato.acceleratecore.base.contract.ComponentGroup;

/**
 * 进程观察器组件.
 */
public interface ProcessObserver extends ComponentGroup {

}
