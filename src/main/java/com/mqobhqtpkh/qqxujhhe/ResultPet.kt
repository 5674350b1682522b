package com.mqobhqtpkh.qqxujhhe

/** The pet data server's details of one pet, as PetDetailActivity shows them. */
class ResultPet(
    val nation: String?,
    val life: String?,
    val price: String?,
    val pic: String?,
    val sticky: Float,
    val beauty: Float,
    val shout: Float,
    val odour: Float,
    val friendly: Float,
    val saliva: Float,
    val lint: Float,
    val active: Float,
    val message: String?,
    val feed: String?,
    val relative: String?,
    val pick: String?
)
