/*
 * Groups the display enums for order states and the hospital and doctor filters. Each constant
 * overrides the abstract getName with a Chinese label. Every enum except OrderState also overrides
 * getValue with a string code. Labels and codes are fixed per constant, so iterating values()
 * yields options in declaration order.
 */
package com.mellaren.miaoyi.model;

public class EnumClass {
    //订单状态
    public static enum OrderState {
        /**
         * Each constant supplies its own getName body. Declaration order runs from CANCEL to
         * RECEIVED, so reordering the constants changes ordinal() and values().
         */
        CANCEL {
            @Override
            public String getName() {
                return "已取消";
            }
        },
        WAITCONFIRM {
            @Override
            public String getName() {
                return "待审核";
            }
        },
        WAITPAYMENT {
            @Override
            public String getName() {
                return "等待付款";
            }
        },
        ADMEASUREPRODUCT {
            @Override
            public String getName() {
                return "正在配货";
            }
        },
        WAITDELIVER {
            @Override
            public String getName() {
                return "等待发货";
            }
        },
        DELIVERED {
            @Override
            public String getName() {
                return "已发货";
            }
        },
        RECEIVED {
            @Override
            public String getName() {
                return "已收货";
            }
        };

        /**
         * Declared abstract, so any new constant must provide its own label or the enum won't
         * compile.
         */
        public abstract String getName();
    }

    //医院等级
    public static enum EnumLevel {
        /**
         * Codes are strings, not ints, so comparing levels numerically needs parsing. Declaration
         * order runs from highest level to lowest.
         */
        THREE {
            @Override
            public String getName() {
                return "三级";
            }

            @Override
            public String getValue() {
                return "30";
            }
        },
        TWO {
            @Override
            public String getName() {
                return "二级";
            }

            @Override
            public String getValue() {
                return "20";
            }
        },
        ONE {
            @Override
            public String getName() {
                return "一级";
            }

            @Override
            public String getValue() {
                return "10";
            }
        };

        public abstract String getName();

        public abstract String getValue();
    }

    //医院距离
    public static enum EnumDistance {
        /**
         * Each code is the same number that appears in its label, e.g. TEN gives "10" and "10公里内".
         */
        FIVE {
            @Override
            public String getName() {
                return "5公里内";
            }

            @Override
            public String getValue() {
                return "5";
            }
        },
        TEN {
            @Override
            public String getName() {
                return "10公里内";
            }

            @Override
            public String getValue() {
                return "10";
            }
        },
        TWENTY {
            @Override
            public String getName() {
                return "20公里内";
            }

            @Override
            public String getValue() {
                return "20";
            }
        };

        public abstract String getName();

        public abstract String getValue();
    }

    //排序方式
    public static enum EnumSort {
        /**
         * Codes are the lowercase keys "score" and "distance"; the SCORE label sorts by hospital
         * level.
         */
        SCORE {
            @Override
            public String getName() {
                return "按医院等级";
            }

            @Override
            public String getValue() {
                return "score";
            }
        },
        DISTANCE {
            @Override
            public String getName() {
                return "按距离";
            }

            @Override
            public String getValue() {
                return "distance";
            }
        };

        public abstract String getName();

        public abstract String getValue();
    }

    //医生等级
    public static enum EnumDoctorRank {
        /**
         * The getValue of ALL is empty rather than numeric, so code that parses rank codes as
         * integers must skip ALL.
         */
        ALL {
            @Override
            public String getName() {
                return "全部";
            }

            @Override
            public String getValue() {
                return "";
            }
        },
        /**
         * The remaining ranks descend from "40" to "20" in declaration order.
         */
        ZHUREN {
            @Override
            public String getName() {
                return "主任以上";
            }

            @Override
            public String getValue() {
                return "40";
            }
        },
        FUZHUREN {
            @Override
            public String getName() {
                return "副主任以上";
            }

            @Override
            public String getValue() {
                return "30";
            }
        },
        ZHUZHI {
            @Override
            public String getName() {
                return "主治以上";
            }

            @Override
            public String getValue() {
                return "20";
            }
        };

        public abstract String getName();

        public abstract String getValue();
    }
}
