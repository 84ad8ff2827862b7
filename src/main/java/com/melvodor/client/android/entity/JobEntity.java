package com.melvodor.client.android.entity;

/**
 * 职位招聘对象
 */
public class JobEntity {

    /**
     * Every field is a String, including those listed below as int, such as id, salary and number.
     * Parse them before doing arithmetic.
     */
    public String id,job_name,education,email,city,salary,number,work_years,job_describe,
            address,company,company_picture;

//    id int  招聘信息标识
//    job_name string  职位名称
//    education string  学历要求
//    email string  邮箱地址，可能为空，要判断一下
//    city string  工作城市
//    salary int  职位薪资
//    number int  招聘人数
//    work_years string  工作经验
//    job_describe string  招聘信息 ，任职要求及其他
//    address string  联系地址
//    company string  公司
//    company_picture string  公司图标地址
}
