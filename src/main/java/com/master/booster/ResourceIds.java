package com.master.booster;

import com.intelligent.speedy.master.app.R;

public class ResourceIds {

    public static class StyleableAttrs {
        public static final int[] CheckBoxThreeStates = R.styleable.CheckBoxThreeStates;
    }
}
