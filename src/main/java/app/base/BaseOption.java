/*
 * Abstract base that gives each option a public, mutable selected flag.
 */
package app.base;


public abstract class BaseOption {
    public boolean selected;
}
