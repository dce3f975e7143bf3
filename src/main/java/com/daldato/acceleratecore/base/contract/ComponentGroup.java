/*
 * Empty Component subtype that the cache, process, storage and clean contracts extend.
 */
package com.daldato.acceleratecore.base.contract;

public interface ComponentGroup extends Component {
}
