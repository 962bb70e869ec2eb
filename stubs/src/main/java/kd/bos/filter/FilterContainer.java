// Stand-in for the host platform: a list's filter panel: fast search, common filter and schemes.
package kd.bos.filter;

import kd.bos.form.container.Container;

public class FilterContainer extends Container {
}
