// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.form.control;

/** A clickable vector icon. */
public class Vector extends Control {
}
