// Stand-in for aakira expandablelayout's ExpandableRelativeLayout (library not served here): a
// RelativeLayout that expands (VISIBLE) and collapses (GONE) at once, without animation.
// It starts collapsed: every screen that uses it keeps at most one section open (opening one collapses
// the others, a second tap closes it), most of them collapse all their sections in onCreate, and the
// sections they do not collapse there (Parameter, VoltageSetting, some of OtherSetting and
// DryRunSetting) would otherwise start open together, against that rule. Our layouts cannot set the
// library's expanded attribute, so the start state is fixed here.
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ExpandableRelativeLayout extends RelativeLayout {

    public ExpandableRelativeLayout(Context context) {
        this(context, null);
    }

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        collapse();
    }

    public void expand() {
        setVisibility(VISIBLE);
    }

    public void collapse() {
        setVisibility(GONE);
    }

    public boolean isExpanded() {
        return getVisibility() == VISIBLE;
    }
}
