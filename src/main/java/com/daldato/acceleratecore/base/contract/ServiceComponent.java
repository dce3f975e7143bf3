/*
 * Empty Component subtype, also used as the registry lookup key.
 */
package com.daldato.acceleratecore.base.contract;

public interface ServiceComponent extends Component {
}
