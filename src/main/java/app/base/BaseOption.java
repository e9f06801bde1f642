package app.base;

import k.b.h.a.a_2;

/**
 * Base for selectable options; selected starts false for every new instance.
 */
public abstract class BaseOption implements a_2 {
    public boolean selected;
}
