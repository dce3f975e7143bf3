package com.daldato.acceleratecore.core.api;

import com.daldato.acceleratecore.base.contract.ComponentGroup;

/**
 * API for the core module.
 */
public interface CoreModuleApi extends ComponentGroup {
}
