package com.valtavia.materials.http.resp

// 配送费用 data.send_price: send_lang -1 no address found, 0 no address, 1/3 deliverable (3: out of range), 2 no site in the city
data class OrderSendPriceResp(
    val send_lang: Int = 0,
    val send_door: Double = 0.0,
    val mj_door: Double = 0.0,
    val send_floor: Double = 0.0,
    val mj_floor: Double = 0.0
)
