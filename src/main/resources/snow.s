# snow.s
weather 2 2 1
status 1 大雪中的燕京
