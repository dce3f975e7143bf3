/*
 * Component that exposes an array of file paths through getFilePaths.
 */
package com.daldato.acceleratecore.logic.clean.api;

import com.daldato.acceleratecore.base.contract.Component;

/**
 * 清理路径列表.
 */
public interface CleanPathsProvider extends Component {
    String[] getFilePaths();
}
