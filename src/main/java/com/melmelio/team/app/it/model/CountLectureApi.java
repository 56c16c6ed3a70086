package com.melmelio.team.app.it.model;

import java.util.List;

/**
 * The drawer header: its cover picture and the lectures added in the last day, week and month.
 */
public class CountLectureApi {

    /**
     * The counts are strings, and nothing here parses them as numbers.
     */
    private String menu_cover;
    private List<Count> list;

    public String getMenu_cover() {
        return menu_cover;
    }

    public List<Count> getList() {
        return list;
    }

    /**
     * One entry of list, holding the last day, last week and last month counts.
     */
    public static class Count {
        private String last_day;
        private String last_week;
        private String last_month;

        public String getLast_day() {
            return last_day;
        }

        public String getLast_week() {
            return last_week;
        }

        public String getLast_month() {
            return last_month;
        }
    }
}
