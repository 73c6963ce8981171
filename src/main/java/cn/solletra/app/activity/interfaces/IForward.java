/*
 * Callback that receives a Shop for the implementer to navigate to.
 */
package cn.solletra.app.activity.interfaces;

import cn.solletra.app.activity.model.Shop;

public interface IForward {

	void forward(Shop shop);
}
