/*
 * Implements PlayerCallback with empty bodies for every event except onError, which turns the
 * error type and code into display text through errorMessage and hands it to showError. showError
 * is empty here, so the text goes nowhere unless a subclass overrides it. errorMessage can be
 * overridden as well.
 */
package app.airplay;

import cast.PlayerCallback;

public class SimpleZenlerenCallback implements PlayerCallback {
    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onError(int errorType, int errorCode) {
        {
            showError(errorMessage(errorType, errorCode));
        }
    }

    /**
     * Hook for subclasses that want to show the text produced by errorMessage.
     */
    public void showError(String message) {

    }

    /**
     * Looks up the code inside the branch for its type, so one code can mean different things
     * under different types. For example, 210012 under 210010, 210030, 210020 and 210040 gives
     * four different texts. Any unmatched pair ends at the generic text at the bottom.
     */
    public String errorMessage(int errorType, int errorCode) {
        if (errorType == 210000) {
            if (errorCode == 210001) {
                return "文件不存在";
            } else if (errorCode == 210003) {
                return "IM不支持的媒体类型";
            } else if (errorCode == 210004) {
                return "IM TV不在线";
            } else if (errorCode != 210002) {
                return "未知";
            }
        } else if (errorType == 211000) {
            if (errorCode == 211001) {
                return "不支持镜像";
            } else if (errorCode == 211002) {
                return "镜像权限拒绝";
            } else if (errorCode == 211004) {
                return "设备不支持镜像";
            } else if (errorCode == 211026) {
                return "请输入投屏码";
            }
        } else if (errorType == 211010) {
            if (errorCode == 211011) {
                return "获取镜像端口出错";
            } else if (errorCode == 211012) {
                return "获取镜像信息出错";
            } else if (errorCode == 211026) {
                return "请输入投屏码";
            } else if (errorCode == 211027) {
                return "投屏码模式不支持抢占";
            }
        } else if (errorType == 210010) {
            if (errorCode == 210012) {
                return "播放无响应";
            } else if (errorCode == 211026) {
                return "请输入投屏码";
            } else if (errorCode == 211027) {
                return "投屏码模式不支持抢占";
            } else if (errorCode == 22100) {
                return "老乐联不支持数据透传,请升级接收端的版本！";
            }
        } else if (errorType == 210030) {
            if (errorCode == 210012) {
                return "退出 播放无响应";
            }
        } else if (errorType == 210020) {
            if (errorCode == 210012) {
                return "暂停无响应";
            }
        } else if (errorType == 210040) {
            if (errorCode == 210012) {
                return "恢复无响应";
            }
        } else if (errorType == 211005) {
            if (errorCode == 211030) {
                return "镜像被抢占";
            } else if (errorCode == 211031) {
                return "接收端断开";
            }
        } else if (errorType == 211020) {
            if (errorCode == 211036) {
                return "镜像网络断开";
            }
        }
        return "未知错误";
    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onSizeChanged(int width, int height) {

    }

    @Override
    public void onStateChanged(int what) {

    }

    @Override
    public void onPositionUpdate(long duration, long position) {

    }

    @Override
    public void onVolumeChanged(float percent) {

    }

    /**
     * Like the other player events, this is ignored here; subclasses override only the events they
     * handle.
     */
    @Override
    public void onInfo(int what, int extra) {

    }
}
