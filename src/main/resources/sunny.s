# sunny.s
weather 0 0 0
status 1 洛阳城郊
