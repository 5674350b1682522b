package com.petinfo.model

/** The pet data server's answer: status 0 is success. */
class PetResponse<T>(val status: Int, val msg: String?, val result: T?)

/** One page of pets of a type. */
class PetPage(val page: Int, val total: Int, val list: List<PetData>)
