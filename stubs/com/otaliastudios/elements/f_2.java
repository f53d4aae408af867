// Stand-in for Elements (com.otaliastudios:elements, not served by any registry): Page under its minified name (Page extends it).
package com.otaliastudios.elements;

public abstract class f_2 {
}
