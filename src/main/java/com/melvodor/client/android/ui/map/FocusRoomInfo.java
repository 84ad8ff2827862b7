/*
 * Holds one room entry for the focus room list as a plain bean, where each getter and setter reads
 * or writes one private field directly with no checks or defaults. FocusRoomViewHolder.bind reads
 * the name, area, orientation, introduction, rent price, image and free room count to fill one
 * list row. Every field starts null until its setter runs. The numeric fields are boxed Double and
 * Long, so a missing value stays null rather than zero and readers must test for it before
 * unboxing.
 */
package com.melvodor.client.android.ui.map;

public class FocusRoomInfo {

    public String getID() {
        return id;
    }
    public void setID(String ID) {
        this.id = ID;
    }

    public String getLocationID() {
        return location_id;
    }
    public void setLocationID(String locationID) {
        this.location_id = locationID;
    }

    public String getLocationName()
    {
        return location_name;
    }
    public void setLocationName(String locationName){
        this.location_name = locationName;
    }

    public String getName()
    {
        return name;
    }
    public void setName(String name){
        this.name = name;
    }

    public String getImg()
    {
        return img;
    }
    public void setImg(String img){
        this.img = img;
    }

    public String getFloorPlanImg()
    {
        return floor_plan_img;
    }
    public void setFloorPlanImg(String floorPlanImg){
        this.floor_plan_img = floorPlanImg;
    }

    public String getPanoramaURL()
    {
        return panorama_url;
    }
    public void setPanoramaURL(String panoramaURL){
        this.panorama_url = panoramaURL;

    }

    public String getBriefIntroduction()
    {
        return brief_introduction;
    }
    public void setBriefIntroduction(String briefIntroduction){
        this.brief_introduction = briefIntroduction;
    }

    /**
     * Area value that FocusRoomViewHolder shows with a ㎡ suffix; a null area is shown there as the
     * text null.
     */
    public Double getArea()
    {
        return area;
    }
    public void setArea(Double area){
        this.area = area;
    }

    /**
     * Monthly rent; the view holder casts it to int, which drops the fraction, so 1999.9 shows as
     * 1999.
     */
    public Double getRentPrice()
    {
        return rent_price;
    }
    public void setRentPrice(Double rentPrice){
        this.rent_price = rentPrice;
    }

    public String getSpaceType()
    {
        return space_type;
    }
    public void setSpaceType(String spaceType){
        this.space_type = spaceType;
    }

    public String getOrientation()
    {
        return orientation;
    }
    public void setOrientation(String orientation){
        this.orientation = orientation;
    }

    public Long getMaxPersonNum()
    {
        return max_person_num;
    }
    public void setMaxPersonNum(Long maxPersonNum){
        this.max_person_num = maxPersonNum;
    }

    public Long getDelFlag()
    {
        return del_flag;
    }
    public void setDelFlag(Long delFlag){
        this.del_flag = delFlag;
    }

    public String getCreateBy()
    {
        return create_by;
    }
    public void setCreateBy(String createBy){
        this.create_by = createBy;
    }

    /**
     * Creation time is kept as the raw string, with no parsing or format check.
     */
    public String getCreateTime()
    {
        return create_time;
    }
    public void setCreateTime(String createTime){
        this.create_time = createTime;
    }

    /**
     * A null or zero count makes the view holder show the room as full, and any other value,
     * including a negative one, shows it as available.
     */
    public Long getFreeRoomNum()
    {
        return free_room_num;
    }
    public void setFreeRoomNum(Long freeRoomNum){
        this.free_room_num = freeRoomNum;
    }

    private String id;
    private String location_id;
    private String location_name;
    private String name;
    private String img;
    private String floor_plan_img;
    private String panorama_url;
    private String brief_introduction;
    private Double area;
    private Double rent_price;
    private String space_type;
    private String orientation;
    private Long max_person_num;
    private Long del_flag;
    private String create_by;
    private String create_time;
    private Long free_room_num;



}
