package net.calleto.ttzsj.baiduDK;

/**
 * 点击通知后打开的界面，与启动画面相同，之后进入游戏。
 */
public class main2Activity extends mainActivity {
}
