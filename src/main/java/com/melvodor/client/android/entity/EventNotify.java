/*
 * Declares nested classes used as event types, so a receiver can tell events apart by class alone.
 * Most carry no fields and act purely as signals, while a few carry a payload in public fields or
 * a constructor argument. None of them hold shared state, and none depend on a call order.
 */
package com.melvodor.client.android.entity;

import java.util.List;

public class EventNotify {
    /**
     * Bundles the action code with the order control and the specific entry it applies to, so a
     * receiver can act on one entry in context.
     */
    public static final class AirChangeEvent{
        /**
         * Held as a plain int with no range check, so values other than the listed codes pass
         * through unchanged.
         */
        public int handle_type;//0 取消， 1： 选择， 2： 删除
        public AirOrderControl airOrderControl;
        /**
         * Refers to a type nested in AirOrderControl, so this field and the one above can point
         * into the same order.
         */
        public AirOrderControl.Air air;
    }
    //返回产品
    public static final class Product {
    }

    public static final class ProductSearchEvent
    {

    }

    public static final class RefreshNewCircleEvent
    {

    }

    public static final class RefreshCircleEvent
    {

    }

    public static final class RepairCommentEvent
    {

    }

    public static final class RepairCancelEvent
    {

    }

    public static final class RepairSubmitEvent
    {

    }

    // 关闭主界面所有Activity
    public static final class FinishAct {
    }

    // 消息有更新，请刷新
    public static final class MessageEvent {
    }

    // 资金交易明细需要更新
    public static final class FundEvent {
    }

    // 我关注的人 需要刷新的事件
    public static final class AttentionEvent {
    }

    // 是否更新检查
    public static final class UpdateEvent {
    }

    public static final class DeleteEvent {
    }

    public static final class BackEvent {
    }

    /**
     * Unlike most of its sibling event classes, this class is not final, so it can be subclassed.
     */
    public static class SubmitEvent {
        /**
         * Stores the reference as given, with no null check, so a receiver may get null if the
         * sender passes it.
         */
        public SubmitEvent(SignUpDetailEntity mSignUpDetailEntity) {
            msignUpDetailEntity = mSignUpDetailEntity;
        }
        /**
         * Public and non-final, so a receiver can read it directly or replace it after the event
         * is built.
         */
        public SignUpDetailEntity msignUpDetailEntity ;

    }

    // 微信授权后的code
    public static final class WechatAuth {
        /**
         * No constructor fills this in, so it stays null until the sender assigns it before
         * posting.
         */
        public String code;
    }

    // 切换到空间
    public static final class SpaceEvent
    {

    }

    public static final class LikeEvent
    {

    }
    // 切换到校园
    public static final class CompaginEvent
    {

    }

    // 切换到圈子
    public static final class CircleEvent
    {

    }

    public static final class DoorTypeEvent
    {

    }

    public static final class UserUpateEvent
    {

    }

    // 发布会
    public static final class MeetingOrderEvent
    {

    }

    public static final class ProductTimeoutEvent {

    }

    public static final class InfoNotExistEvent {

    }

    public static final class ProductCountEvent {

    }


    //微信支付
    public static final class WxPayEvent{
    }

    //银行支付
    public static final class UnionPayEvent{
    }

    public static final class BindCardEvent{
    }

    //刷新动态评论
    public static final class WebviewRefresh{
    }

    //刷新服务列表
    public static final class ServiceRefresh{
    }

    //刷新团队讨论
    public static final class TeamRefresh{
    }

    public static final class AirOrderPay{
    }

    public static final class CancelOrder{
    }

    //刷新删除消息
    public static final class DeleteMessage{
        /**
         * Filled in by the sender after construction and null until then, so a receiver should
         * check it before matching a message.
         */
        public String message_id;
    }

    public static final class OrderWriteOffEvent{
    }

    //空调预约完成
    public static final class OrderStatusEvent{
    }

    //提交寻求资源
    public static final class SubmitResourceOrder{
    }

    public static final class ResourceSearch{
        /**
         * Assigned after construction; the class applies no trimming or empty check to it.
         */
        public String keyword;
    }

    public static final class CarEvent{
        /**
         * The list reference is stored as given, so the sender and the receiver share the same
         * list object.
         */
        public List<ProductsAndService> data;
    }

    public static final class CarBuyEvent{
        /**
         * Same shape as CarEvent, but a separate class, so a receiver can handle the two cases by
         * type.
         */
        public List<ProductsAndService> data;
    }



    //提交钱包提现
    public static final class WithdrawEvent{
    }

//提交发布需求
    public static final class SubmitDemand{
        /**
         * Reads the same field that is also public, so direct field access and this getter always
         * agree.
         */
        public String getData() {
            return data;
        }

        /**
         * Writes the same public field; it has no validation, so null is accepted.
         */
        public void setData(String data) {
            this.data = data;
        }

        public String data;
    }

    //提交发布回答
    public static final class AnswerIssueEvent{
    }





    public static final class DemandSearch{

        /**
         * Public and unset until the sender assigns it; null if it is never filled.
         */
        public String keyword;
    }

    public static final class SignSuccess{
    }

    public static final class Compaign
    {

    }
    //  快捷菜单
    public static final class FastMenu
    {

    }

    public static final class AnswerReply
    {

    }

    public static final class PayResult
    {

    }

    public static final class Reserve
    {

    }

    //注册的请求事件
    public static final class Register
    {
    }




}
