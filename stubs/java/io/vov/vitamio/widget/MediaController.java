/* Stand-in for the Vitamio player's control bar: lets the app's code run; the app only passes null. */
package io.vov.vitamio.widget;

public class MediaController {
}
