package com.petinfo.model

/** One pet of a page of the pet data server's list: its name and picture. */
class PetData(val name: String, val pic: String?)
