// Stand-in part of the Hiido statistics SDK (com.yy.hiidostatis): adds the app's own fields to every report of one act.
package com.yy.hiidostatis.defs.listener;

import com.yy.hiidostatis.api.StatisContent;
import com.yy.hiidostatis.defs.obj.Act;

public interface ActListener {
    Act getAct();

    /** Fields added to the report; ones the report already has are kept. */
    StatisContent getAddition();
}
