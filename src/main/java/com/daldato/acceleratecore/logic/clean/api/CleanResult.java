package com.daldato.acceleratecore.logic.clean.api;

import com.daldato.acceleratecore.base.contract.Component;

/**
 * 清理结果.
 */
public interface CleanResult extends Component {
    /**
     * 查询实际清理的字节大小.
     * 
     * @return 返回实际清理的字节大小.
     */
    long getCleanedBytes();

    /**
     * 查询总共需要清理的字节大小.
     * 
     * @return 返回总共需要清理的字节大小.
     */
    long getTotalBytes();
}
