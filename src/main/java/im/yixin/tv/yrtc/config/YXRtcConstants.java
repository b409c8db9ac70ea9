package im.yixin.tv.yrtc.config;

public interface YXRtcConstants {

    /**
     * 设备状态回调
     */
    interface DeviceEvent {
        /**
         * 摄像头打开中
         */
        int VIDEO_CAMERA_OPENING = 1001;
        /**
         * 摄像头打开错误
         */
        int VIDEO_CAMERA_OPEN_ERROR = 1002;
        /**
         * 采集冻结
         */
        int VIDEO_CAMERA_RUNNING_FREEZED = 1003;
        /**
         * 摄像头关闭
         */
        int VIDEO_CAMERA_CLOSED = 1004;
        /**
         * 摄像头打开
         */
        int VIDEO_CAMERA_OPENED = 1005;
        /**
         * 切换摄像头成功(前后置)
         */
        int VIDEO_CAMERA_SWITCH_OK = 1110;
        /**
         * 切换摄像头失败(前后置)
         */
        int VIDEO_CAMERA_SWITCH_ERROR = 1111;

        /**
         * 打开中
         */
        int AUDIO_RECORDER_OPENING = 3001;
        /**
         * 打开错误
         */
        int AUDIO_RECORDER_OPEN_ERROR = 3002;
        /**
         * 录音异常
         */
        int AUDIO_RECORDER_RUNNING_FREEZED = 3003;
        /**
         * 关闭
         */
        int AUDIO_RECORDER_CLOSED = 3004;
        /**
         * 打开
         */
        int AUDIO_RECORDER_OPENED = 3005;
    }

    /**
     * 音频设备
     */
    interface AudioDevice {
        /**
         * 扬声器
         */
        int SPEAKER_PHONE = 0;
        /**
         * 有线耳机
         */
        int WIRED_HEADSET = 1;
        /**
         * 听筒
         */
        int EARPIECE = 2;
        /**
         * 蓝牙
         */
        int BLUETOOTH_HEADSET = 3;
    }

    /**
     * 错误码
     */
    interface ErrorCode {
        /**
         * 初始化失败
         */
        int NRTC_INIT_ERROR = 13052;
        /**
         * TOKEN为null
         */
        int TOKEN_NULL = 13051;
        /**
         * 没有调用nrtc_init接口
         */
        int NRTC_USEAGE_BEFORE_INITED = 13053;
        /**
         * 用户未授权
         */
        int UNAUTHORIZED = 13054;
        /**
         * 非法用户
         */
        int ILLEGAL_USER = 13055;
        /**
         * 无效版本
         */
        int INVALID_VERSION = 13056;
        /**
         * 初始化接口中指定的参数不正确
         */
        int NRTC_INIT_WRONG_PARAMETER = 13057;

        /**
         * HTTP response失败
         */
        int HTTP_RESPONSE_FAIL = 13050;

        /**
         * 加入channel失败,无效参数
         */
        int JOIN_ERROR_INVALID_PARAMS = 400;
        /**
         * 加入channel失败,权限验证失败
         */
        int JOIN_ERROR_AUTH_FAILED = 401;
        /**
         * 加入channel失败,要加入的channel无效
         */
        int JOIN_ERROR_INVALID_CHANNEL = 417;
        /**
         * 连接服务器超时
         */
        int JOIN_ERROR_CONNECT_SERVER_TIMEOUT = 101;
        /**
         * 会议模式与指定模式不一致
         */
        int JOIN_ERROR_MODE_INCORRECT = 102;
        /**
         * 指定的语音采样率非法
         */
        int JOIN_ERROR_SAMPLE_RATE_ILLEGALITY = 301;

        /**
         * 预约无效参数
         */
        int RESERVE_ERROR_INVALID_PARAMETER = 414;
        /**
         * 预约人数超过两人
         */
        int RESERVE_ERROR_MORE_THAN_TWO_USER = 600;
        /**
         * 预约服务器出现错误
         */
        int RESERVE_ERROR_RESERVE_SERVER_FAIL = 601;

        /**
         * 本地错误,channel断开
         */
        int LOCAL_ERROR_CHANNEL_DISCONNECTED = 11001;
        /**
         * 版本过低,不能与其他成员通讯
         */
        int LOCAL_ERROR_VERSION_LOCAL_LOW = 11002;
        /**
         * 对方版本过低,不能与对方通讯
         */
        int LOCAL_ERROR_VERSION_REMOTE_LOW = 11003;
    }

    /**
     * 视频采集质量档次
     */
    interface VideoQuality {
        /**
         * Values are not in resolution order: 540P is 6, above 720P at 5. Don't compare quality by
         * number.
         */
        int QUALITY_DEFAULT = 0;// 默认

        /**
         * 低
         */
        int QUALITY_LOW = 1;
        /**
         * 中
         */
        int QUALITY_MEDIUM = 2;
        /**
         * 高
         */
        int QUALITY_HIGH = 3;
        /**
         * 480P
         */
        int QUALITY_480P = 4;

        /**
         * 720P
         */
        int QUALITY_720P = 5;

        /**
         * 540P
         */
        int QUALITY_540P = 6;
    }

    /**
     * 通话网络状态
     */
    interface NetworkType {
        /**
         * 0 means the network type could not be determined.
         */
        int UNKNOW_NETWORK = 0;
        int PRIVATE_NETWORK = 1;
        int PUBLIC_NETWORK = 2;
    }

    /**
     * 视频画面自适应
     */
    interface VideoScalingType {
        /**
         * Video will be scaled down such that the whole frame will be
         * shown in the view.
         */
        int SCALE_ASPECT_FIT = 0; // picture might be letterboxed, e.g. black bars at the top and bottom;

        /**
         * Video will be cropped such that the video frame entirely fills the
         * view.
         */
        int SCALE_ASPECT_FILL = 1; // edges cut off to fill the frame;

        /**
         * Compromise between FIT and FILL, e.g. video will be cropped but not by
         * much.
         */
        int SCALE_ASPECT_BALANCED = 2; // edges cut off, but not much;
    }

    /**
     * 操作系统类型
     */
    interface OSCategory {
        /**
         * Only 1 and 6 are defined. Other values have no meaning here.
         */
        int DEFAULT = 1;
        int ITV = 6;
    }

}
