/*
 * Carries a page's launch parameters as plain bean properties: strings for the url, params,
 * target, key and router, a long alphaDuration, view references and a transitionName. Two nested
 * objects hold the mini-app's info and the page theme, and the theme nests three more for the
 * action bar, status bar and navigation bar. No method checks or converts a value. Primitive
 * fields start at 0 or false and object fields at null until set.
 */
package com.meizu.creator.commons.extend.data;

/**
 * The launch parameters of a page (the JSON of the "extra_launcher_app_data" extra): its url, params,
 * target, mini-app info and theme.
 */
public class JsParams {
    private String url;
    /**
     * params is a single String, not a map, and any structure inside it stays unparsed here.
     */
    private String params;
    private String target;
    private String key;
    /**
     * A long that reads 0 when the launch data leaves it unset.
     */
    private long alphaDuration;
    /**
     * router, viewRef, viewId and transitionName are stored and returned unchanged.
     */
    private String router;
    private String viewRef;
    private String viewId;
    private String transitionName;
    /**
     * Null when no app info is set, so a caller must check it before reading the name or package.
     */
    private Appinfo appinfo;
    /**
     * Null when no theme is set, and the three bar objects inside a theme can each be null on
     * their own.
     */
    private theme theme;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getAlphaDuration() {
        return alphaDuration;
    }

    public void setAlphaDuration(long alphaDuration) {
        this.alphaDuration = alphaDuration;
    }

    public String getRouter() {
        return router;
    }

    public void setRouter(String router) {
        this.router = router;
    }

    public String getViewRef() {
        return viewRef;
    }

    public void setViewRef(String viewRef) {
        this.viewRef = viewRef;
    }

    public String getViewId() {
        return viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public String getTransitionName() {
        return transitionName;
    }

    public void setTransitionName(String transitionName) {
        this.transitionName = transitionName;
    }

    public Appinfo getAppinfo() {
        return appinfo;
    }

    public void setAppinfo(Appinfo appinfo) {
        this.appinfo = appinfo;
    }

    public theme getTheme() {
        return theme;
    }

    public void setTheme(theme theme) {
        this.theme = theme;
    }

    /**
     * Mini-app identity: name, package name, icon and permissions, each held as one String.
     */
    public static class Appinfo {
        private String appName;
        /**
         * permissions is a single String, not a list.
         */
        private String permissions;
        private String pkgName;
        private String icon;

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getPermissions() {
            return permissions;
        }

        public void setPermissions(String permissions) {
            this.permissions = permissions;
        }

        public String getPkgName() {
            return pkgName;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }

    /**
     * The lower-case static class name is used as the theme field's type; its booleans read false
     * when unset, so neither immersion nor fullScreen is on by default.
     */
    public static class theme {
        private boolean immersion;
        private boolean fullScreen;
        private String pageTheme;
        /**
         * This page backgroundColor is kept apart from the action bar's own backgroundColor.
         */
        private String backgroundColor;
        /**
         * ActionBar, StatusBar and NaviBar each stay null until set.
         */
        private ActionBar actionBar;
        private StatusBar statusBar;
        private NaviBar naviBar;

        public boolean isImmersion() {
            return immersion;
        }

        public void setImmersion(boolean immersion) {
            this.immersion = immersion;
        }

        public boolean isFullScreen() {
            return fullScreen;
        }

        public void setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
        }

        public String getPageTheme() {
            return pageTheme;
        }

        public void setPageTheme(String pageTheme) {
            this.pageTheme = pageTheme;
        }

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public void setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public ActionBar getActionBar() {
            return actionBar;
        }

        public void setActionBar(ActionBar actionBar) {
            this.actionBar = actionBar;
        }

        public StatusBar getStatusBar() {
            return statusBar;
        }

        public void setStatusBar(StatusBar statusBar) {
            this.statusBar = statusBar;
        }

        public NaviBar getNaviBar() {
            return naviBar;
        }

        public void setNaviBar(NaviBar naviBar) {
            this.naviBar = naviBar;
        }

        /**
         * Action bar settings; hide and back read false when unset, and the colours and text are
         * strings passed through untouched.
         */
        public static class ActionBar {
            private boolean hide;
            private boolean back;
            private String backgroundColor;
            private String textColor;
            private String text;

            /**
             * Boolean getters use the is-prefix, so bean tools see the properties as hide and
             * back.
             */
            public boolean isHide() {
                return hide;
            }

            public void setHide(boolean hide) {
                this.hide = hide;
            }

            public boolean isBack() {
                return back;
            }

            public void setBack(boolean back) {
                this.back = back;
            }

            public String getBackgroundColor() {
                return backgroundColor;
            }

            public void setBackgroundColor(String backgroundColor) {
                this.backgroundColor = backgroundColor;
            }

            public String getTextColor() {
                return textColor;
            }

            public void setTextColor(String textColor) {
                this.textColor = textColor;
            }

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }
        }

        /**
         * Status bar settings; alpha is a float that reads 0f when unset, and no method here
         * parses the colour string.
         */
        public static class StatusBar {
            private String color;
            private float alpha;
            private boolean transparent;
            private boolean darkIcon;

            public String getColor() {
                return color;
            }

            public void setColor(String color) {
                this.color = color;
            }

            public float getAlpha() {
                return alpha;
            }

            public void setAlpha(float alpha) {
                this.alpha = alpha;
            }

            public boolean isTransparent() {
                return transparent;
            }

            public void setTransparent(boolean transparent) {
                this.transparent = transparent;
            }

            public boolean isDarkIcon() {
                return darkIcon;
            }

            public void setDarkIcon(boolean darkIcon) {
                this.darkIcon = darkIcon;
            }
        }

        /**
         * Navigation bar settings; unlike StatusBar it has a hide flag and no alpha.
         */
        public static class NaviBar {
            private boolean hide;
            private String color;
            private boolean transparent;
            private boolean darkIcon;

            public boolean isHide() {
                return hide;
            }

            public void setHide(boolean hide) {
                this.hide = hide;
            }

            public String getColor() {
                return color;
            }

            public void setColor(String color) {
                this.color = color;
            }

            public boolean isTransparent() {
                return transparent;
            }

            public void setTransparent(boolean transparent) {
                this.transparent = transparent;
            }

            public boolean isDarkIcon() {
                return darkIcon;
            }

            public void setDarkIcon(boolean darkIcon) {
                this.darkIcon = darkIcon;
            }
        }
    }
}
