/* Stand-in for the Enhance SDK's injection locations, named by @Inject. */
package com.fgl.enhance.injection.tools;

public enum InsertionLocation {
    AFTER_SUPER, BEFORE_SUPER, START_OF_METHOD
}
