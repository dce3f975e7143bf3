/*
 * Empty Component subtype that adds no methods of its own.
 */
package com.daldato.acceleratecore.base.contract;

public interface ViewComponent extends Component {
}
