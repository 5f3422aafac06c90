/*
 * Pairs each game flow step with a fixed integer code; 100x codes cover push setup and updates,
 * 300x codes cover notice, server, role and entry screens.
 */
package com.fennotix.sdk.api;

public enum TNGameEv {
    INIT_PUSH(1002),
    CHECK_UPDATE(1004),         //检测更新
    DOWNLOAD_UPDATE(1005),      //下载更新文件
    UPDATE_FINISH(1006),        //更新结束

    SHOW_NOTICE(3001),          //公告内容
    SHOW_ENTER_GAME(3002),      //进入游戏后回调
    SELECT_SERVER(3003),        //选择服务器界面
    SELECT_PERSON(3004),        //选择角色界面
    INPUT_ROLE_NAME(3005),      //创建角色界面
    SELECT_ROLE(3006),          //显示创建成功，等等选中界面
    LOAD_RES(3007),             //显示角色信息界面
    ENTER_GAME(3008);           //保持游戏和显示角色信息界面

    /**
     * Set once by the constructor.
     */
    private int value;

    TNGameEv(int value){
        this.value=value;
    }

    public int getValue() {
        return value;
    }
}
