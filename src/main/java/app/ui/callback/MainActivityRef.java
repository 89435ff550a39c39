/*
 * PendingRequest that only carries a MainActivity, set through the constructor Lombok generates.
 */
package app.ui.callback;

import bluz.manager.PendingRequest;

import com.jalbebex.citilux.feature.MainActivity;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class MainActivityRef implements PendingRequest {
   public final MainActivity activity;
}
